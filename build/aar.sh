#!/usr/bin/env bash
# Unpacks the AARs that Maven copied to target/aar: their classes go on the class path (main ones
# into target/classes, test ones into target/test-classes), and aapt links their resources with
# the app's into target/hookvideo.apk, which Robolectric loads, and the libraries' R classes.
set -euo pipefail
t=target
res=(-S src/main/res)
for scope in main test; do
    out=$t/classes
    [ $scope = test ] && out=$t/test-classes
    mkdir -p $out
    for aar in $t/aar/$scope/*/*.aar; do
        d=${aar%.aar}
        # The test set holds the main one too.
        [ $scope = test ] && [ -d "${d/\/test\//\/main\/}" ] && continue
        rm -rf "$d"
        unzip -qo "$aar" -d "$d"
        for jar in "$d"/classes.jar "$d"/libs/*.jar; do
            [ -f "$jar" ] && unzip -qo "$jar" -d $out -x 'META-INF/*'
        done
        if [ $scope = main ] && [ -d "$d/res" ]; then
            # aapt v1 rejects the short form <id name="x"/>.
            find "$d/res" -path '*/values*' -name '*.xml' \
                -exec sed -i 's#<id name="\([^"]*\)"\s*/>#<item type="id" name="\1"/>#g' {} +
            res+=(-S "$d/res")
        fi
    done
done
rm -rf $t/generated-sources/r
mkdir -p $t/generated-sources/r
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
    -I /usr/share/android-framework-res/framework-res.apk "${res[@]}" -J $t/generated-sources/r \
    --extra-packages androidx.appcompat:androidx.appcompat.resources:androidx.cardview:androidx.core:androidx.fragment:androidx.lifecycle.runtime:androidx.lifecycle.viewmodel:androidx.media:androidx.media3.exoplayer:androidx.media3.ui:androidx.recyclerview:androidx.savedstate \
    -F $t/hookvideo.apk
# The app keeps its own committed R class.
rm $t/generated-sources/r/com/example/hookvideo/R.java
