#!/bin/bash
# AARs (copied one by one: their POMs name AARs as jars) unpacked; resources through Debian's aapt into
# target/res.ap_ with the committed R ids pinned; stubs/ and the libraries' R compiled against $1.
set -e
cd "$(dirname "$0")"
D=target/dependency; C=target/classes; G=target/gen; R=target/res
for a in com.google.android.material:material:1.2.1 androidx.{appcompat:appcompat{,-resources}:1.1.0,core:core:1.6.0,\
recyclerview:recyclerview:1.2.1,coordinatorlayout:coordinatorlayout:1.2.0,swiperefreshlayout:swiperefreshlayout:1.1.0,\
activity:activity:1.0.0,fragment:fragment:1.1.0,lifecycle:lifecycle-{runtime,viewmodel}:2.1.0,\
lifecycle:lifecycle-livedata-core:2.0.0,arch.core:core-runtime:2.1.0,savedstate:savedstate:1.0.0,cardview:cardview:1.0.0,\
customview:customview:1.0.0,vectordrawable:vectordrawable:1.1.0,drawerlayout:drawerlayout:1.0.0,\
interpolator:interpolator:1.0.0,test:monitor:1.8.0}; do
  n=${a#*:}
  [ -f $D/${n%:*}.aar ] || mvn -q -B org.apache.maven.plugins:maven-dependency-plugin:3.6.1:copy \
    -Dartifact=$a:aar -DoutputDirectory=$D -Dmdep.stripVersion=true
done
rm -rf $R $G target/aar; mkdir -p $C $G target/aar; cp -r src/main/res $R
S=""; P=""
for a in $D/*.aar; do
  n=target/aar/$(basename $a .aar); unzip -qo $a -d $n
  unzip -qo $n/classes.jar -d $C -x 'META-INF/*'
  [ -d $n/res ] && S="$S -S $n/res"
  P="$P:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $n/AndroidManifest.xml | head -1)"
done
# Only resources written here are pinned: R.java names some that no job uses.
N=" $(sed -n 's/.*name="\([^"]*\)".*/\1/p' src/main/res/values/*.xml | tr '\n' ' ') $(ls src/main/res/* | sed 's/\..*//' | tr '\n' ' ') "
pins() {
  awk -v ids=$2 -v N="$N" '/static final class/ { t = $5 }
    / = [0-9]+;/ && t != "attr" && t != "styleable" { n = $4; v = $6; sub(";", "", v)
      if (t == "style") gsub("_", ".", n)
      if (ids && t != "id" && !index(N, " " n " ")) next
      printf "<public type=\"%s\" name=\"%s\" id=\"0x%x\"/>\n", t, n, v
      if (t == "id" && ids) printf "<item type=\"id\" name=\"%s\"/>\n", n }' $1
}
{ echo "<resources>"; pins src/main/java/com/syrivia/printer/R.java 1
  pins src/main/java/androidx/recyclerview/R.java ""; echo "</resources>"; } > $R/values/public.xml
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S $R $S \
  -I /usr/share/android-framework-res/framework-res.apk -J $G -F target/res.ap_ --extra-packages ${P#:}
javac -nowarn -d $C -cp "$1" $(find stubs $G -name '*.java' | grep -v -e syrivia/printer/R.java -e recyclerview/R.java)
