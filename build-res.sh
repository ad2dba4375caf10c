#!/bin/sh
# Unpacks the AARs (classes into target/classes) and compiles all resources with Debian's aapt into
# target/res.ap_, with the ids of the committed R classes pinned; the libraries' R go to target/gen.
set -e
cd "$(dirname "$0")"
C=target/classes; G=target/gen; R=target/res
rm -rf $R $G target/aar; mkdir -p $C $G target/aar; cp -r src/main/res $R
S=""; P=""
for a in target/dependency/*.aar; do
  n=target/aar/$(basename $a .aar); unzip -qo $a -d $n
  unzip -qo $n/classes.jar -d $C -x 'META-INF/*'
  [ -d $n/res ] && S="$S -S $n/res"
  P="$P:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $n/AndroidManifest.xml | head -1)"
done
pins() {
  awk -v ids=$2 '/static final class/ { t = $5 }
    / = [0-9]+;/ && t != "attr" && t != "styleable" { n = $4; v = $6; sub(";", "", v)
      if (t == "style") gsub("_", ".", n)
      printf "<public type=\"%s\" name=\"%s\" id=\"0x%x\"/>\n", t, n, v
      if (t == "id" && ids) printf "<item type=\"id\" name=\"%s\"/>\n", n }' $1
}
{ echo "<resources>"; pins src/main/java/com/syrivia/printer/R.java 1
  pins src/main/java/androidx/recyclerview/R.java ""; echo "</resources>"; } > $R/values/public.xml
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S $R $S \
  -I /usr/share/android-framework-res/framework-res.apk -J $G -F target/res.ap_ --extra-packages ${P#:}
