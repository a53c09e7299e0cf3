#!/usr/bin/env bash
# Run by Maven (generate-sources). Unpacks the AARs that copy-dependencies left in target/aar: their
# classes go to target/classes (test-only AARs to target/test-libs), their res/ and packages to
# aapt, which makes R (target/generated-sources/r) and the resource package (target/resources.ap_).
set -euo pipefail
cd "$(dirname "$0")/target"
res=() pkgs=()
for aar in aar/main/*.aar aar/test/*.aar; do
  name=$(basename "$aar" .aar)
  case $aar in
    aar/test/*) if [ -e "aar/main/$name.aar" ]; then continue; fi; out=test-libs ;;
    *) out=classes ;;
  esac
  dir=$PWD/aar/x/$name
  rm -rf "$dir" && mkdir -p "$dir" "$out"
  (cd "$dir" && jar xf "$OLDPWD/$aar")
  for j in "$dir"/classes.jar "$dir"/libs/*.jar; do
    if [ -f "$j" ]; then (cd "$out" && jar xf "$j"); fi
  done
  if [ "$out" = classes ] && [ -d "$dir/res" ]; then
    res+=(-S "$dir/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
done
mkdir -p generated-sources/r
aapt package -f -m --auto-add-overlay -M ../src/main/AndroidManifest.xml -S ../src/main/res "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk --extra-packages "$(IFS=:; echo "${pkgs[*]}")" \
  -J generated-sources/r -F resources.ap_
