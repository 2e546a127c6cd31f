#!/usr/bin/env bash
# Puts the support library's aars on the classpath and makes R and target/resources.ap_ with aapt.
set -e
cd "$(dirname "$0")/.."
t=target
mkdir -p $t/classes $t/test-classes $t/generated-sources/r $t/aar/x
res=(); pkgs=()
for a in $t/aar/*.aar; do
    d=$t/aar/x/$(basename "$a" .aar)
    rm -rf "$d"; unzip -qo "$a" -d "$d"
    case $d in
        */monitor-*|*/espresso-idling-resource-*) unzip -qo "$d/classes.jar" -d $t/test-classes; continue ;;
    esac
    [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d $t/classes
    [ -d "$d/res" ] && res+=(-S "$d/res")
    pkgs+=($(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml"))
done
aapt package -f -m -J $t/generated-sources/r -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
    --auto-add-overlay --extra-packages "$(IFS=:; echo "${pkgs[*]}")" \
    -I /usr/share/android-framework-res/framework-res.apk -F $t/resources.ap_
