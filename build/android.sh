#!/usr/bin/env bash
# Puts the AARs' classes on the class path and links the resources with aapt (run by Maven in
# generate-sources, after maven-dependency-plugin has listed the AARs in dependency order).
# Writes target/android/resources.ap_ (for Robolectric) and the R classes of the app and of each
# library package to target/generated-sources/r.
set -euo pipefail
framework_res=$1
t=target
gen=$t/generated-sources/r
rm -rf "$t/aar" "$gen" "$t/android"
mkdir -p "$t/aar" "$gen" "$t/android" "$t/classes" "$t/test-classes"

runtime=$(tr ':' '\n' < "$t/aar-runtime.txt")
res_args=()
libs=()
unpack() { # aar, classes dir
   local dir="$t/aar/$(basename "$1" .aar)"
   mkdir -p "$dir"
   unzip -qo "$1" -d "$dir"
   for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      [ -f "$jar" ] && unzip -qo "$jar" -d "$2"
   done
   echo "$dir"
}
for aar in $runtime; do
   dir=$(unpack "$aar" "$t/classes")
   [ -d "$dir/res" ] && res_args+=(-S "$dir/res")
   [ -s "$dir/R.txt" ] && libs+=("$dir")
done
for aar in $(tr ':' '\n' < "$t/aar-test.txt"); do
   grep -qxF "$aar" <<< "$runtime" || unpack "$aar" "$t/test-classes" > /dev/null
done

aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
   -A src/main/assets -I "$framework_res" -J "$gen" --output-text-symbols "$t/android" \
   -F "$t/android/resources.ap_"

# One R class per library package, with that library's symbols and the app's ids for them.
for dir in "${libs[@]}"; do
   pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
   out="$gen/${pkg//.//}"
   mkdir -p "$out"
   awk -v pkg="$pkg" '
      NR == FNR { want[$2 " " $3] = 1; next }
      want[$2 " " $3] {
         value = $0; sub(/^[^ ]+ [^ ]+ [^ ]+ /, "", value)
         body[$2] = body[$2] "      public static " $1 " " $3 " = " value ";\n"
      }
      END {
         printf "package %s;\n\npublic final class R {\n", pkg
         for (type in body) printf "   public static final class %s {\n%s   }\n", type, body[type]
         print "}"
      }' "$dir/R.txt" "$t/android/R.txt" > "$out/R.java"
done
