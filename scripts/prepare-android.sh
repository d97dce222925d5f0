#!/usr/bin/env bash
# Does for the Maven build what the Android Gradle plugin would: unpacks each AAR that
# target/aars.txt lists (its classes into target/classes, or target/test-classes for test scope),
# mends what Debian's aapt v1 can't read in their resources, compiles the app's and the libraries'
# resources and assets into target/resources.ap_ with the library R classes, and tells Robolectric
# where they are.
set -e
cd "$(dirname "$0")/.."
t=target
rm -rf $t/aar $t/generated-sources/r
mkdir -p $t/aar $t/classes $t/test-classes/com/android/tools $t/generated-sources/r
res=() packages=()
while IFS=: read -r group artifact _ _ scope path; do
    dir=$t/aar/$group.$artifact
    unzip -qo "$path" -d "$dir"
    out=$t/classes
    [ "$scope" = test ] && out=$t/test-classes
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -qo "$jar" -d $out
    done
    if [ "$scope" != test ] && [ -d "$dir/res" ]; then
        res+=(-S "$dir/res")
        [ -s "$dir/R.txt" ] && packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
    fi
done < <(grep ':aar:' $t/aars.txt | sed 's/^ *//; s/ .*//')

# aapt v1 knows no API 30+ attributes, and reads a few forms of newer AAPT2 resources otherwise.
find $t/aar -path '*/res/*' -type d -name '*-v3[0-9]*' -prune -exec rm -rf {} +
find $t/aar -path '*/res/values*' -name '*.xml' -exec sed -i -E \
    -e 's#<id name="([^"]*)"/>#<item type="id" name="\1"/>#g' \
    -e 's#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="\1"#g' \
    -e 's#<attr name="(android:[^"]*)" format="[^"]*"#<attr name="\1"#g' \
    -e 's#<dimen name="([^"]*)">([^<]*%)</dimen>#<item type="dimen" format="fraction" name="\1">\2</item>#g' {} +
find $t/aar -path '*/res/*' -name '*.xml' -not -path '*/res/values*' -exec sed -i 's#"@id/#"@+id/#g' {} +

aapt package -f -m --auto-add-overlay --no-version-vectors \
    -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" -A src/main/assets \
    -I /usr/share/android-framework-res/framework-res.apk \
    -F $t/resources.ap_ -J $t/generated-sources/r \
    --extra-packages "$(IFS=:; echo "${packages[*]}")"
# src/main/java holds the app's own R with its fixed ids.
rm -f $t/generated-sources/r/com/norrozo/app/R.java

cat > $t/test-classes/com/android/tools/test_config.properties <<PROPERTIES
android_resource_apk=$PWD/$t/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=com.norrozo.app
PROPERTIES
