#!/bin/sh -e
# Builds the app, then runs mvn with these arguments.
npm ci -s
mvn -q dependency:copy-dependencies
c=node_modules/@capacitor/android/capacitor/src/main
s="-S src/main/res -S target/res -S $c/res"
for a in target/dependency/*.aar; do
  d=${a%.aar}
  unzip -qo $a -d $d
  unzip -qo $d/classes.jar -d target/classes # Maven puts no AAR on the class path
  [ -d $d/res ] || continue
  grep -rl '<id name=' $d/res | xargs -r sed -i 's/<id name=/<item type="id" name=/g'
  s="$s -S $d/res"
  p=$p:$(grep -o 'package="[^"]*' $d/AndroidManifest.xml | cut -c10-)
done
mkdir -p target/src target/res/values
cp -r src/main/java/. $c/java/. target/src
# public.xml keeps R.java's ids
echo "<resources>$(awk '/ class /{t=$5} / = /{if(t=="style")gsub("_",".",$4); print "<public type=\""t"\" name=\""$4"\" id=\""$6+0"\"/>"}' \
  src/main/java/com/evlevel/app/R.java)</resources>" > target/res/values/public.xml
aapt package -f --auto-add-overlay --min-sdk-version 22 --target-sdk-version 33 -M src/main/AndroidManifest.xml $s -A src/main/assets -A $c/assets -I target/dependency/android-all-*.jar \
  -F target/res.apk -mJ target/src --custom-package com.getcapacitor.android --extra-packages ${p#:}
mvn "$@"
