#!/usr/bin/env bash
# Turns the AARs that Maven copied into target/aars into what javac and Robolectric can use:
# their classes into target/classes, and, through Debian's aapt, R.java for the app and every
# library plus the resource APK. Usage: android.sh <target dir> <jarjar class path>
set -euo pipefail
target=$1
jarjar_cp=$2
base=$(cd "$(dirname "$0")/.." && pwd)
aars=$target/aars
mkdir -p "$target/classes" "$target/generated-sources/r"

for aar in "$aars"/*.aar; do
  dir=${aar%.aar}
  [ -d "$dir" ] && continue
  mkdir -p "$dir" && unzip -qo "$aar" -d "$dir"
  # The panel names the old support library, which is not served: point it at AndroidX.
  if [[ $(basename "$dir") == library-3.4.0 ]]; then
    printf '%s\n' 'rule android.support.v4.view.** androidx.core.view.@1' \
      'rule android.support.v4.widget.ScrollerCompat** androidx.core.widget.ScrollerCompat@1' \
      'rule android.support.v7.widget.RecyclerView** androidx.recyclerview.widget.RecyclerView@1' > "$dir/rules.txt"
    java -cp "$jarjar_cp" org.pantsbuild.jarjar.Main process "$dir/rules.txt" "$dir/classes.jar" "$dir/moved.jar"
    mv "$dir/moved.jar" "$dir/classes.jar"
  fi
  for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -qqo "$jar" -x 'META-INF/*' -d "$target/classes"
  done
  # aapt v1 refuses a few forms that newer tools write.
  if [ -d "$dir/res" ]; then
    find "$dir/res" -name '*.xml' -exec sed -i -E \
      -e 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' \
      -e 's#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="\1"#g' \
      -e 's#(<attr name="android:[^"]*") format="[^"]*"#\1#g' {} +
    find "$dir/res" -path '*/layout*' -name '*.xml' -exec sed -i 's#"@id/#"@+id/#g' {} +
  fi
done

# The app's resources first, then material, appcompat-resources, appcompat, fragment, activity, the rest.
res=(-S "$base/src/main/res")
packages=()
for dir in $(ls -d "$aars"/material-[0-9]*/ "$aars"/appcompat-resources-[0-9]*/ "$aars"/appcompat-[0-9]*/ \
    "$aars"/fragment-[0-9]*/ "$aars"/activity-[0-9]*/ "$aars"/*/ | awk '!seen[$0]++'); do
  dir=${dir%/}
  [ -d "$dir/res" ] && res+=(-S "$dir/res")
  packages+=("$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
done
aapt package -f -m --auto-add-overlay --no-crunch -M "$base/src/main/AndroidManifest.xml" \
  -I /usr/share/android-framework-res/framework-res.apk "${res[@]}" \
  --extra-packages "$(IFS=:; echo "${packages[*]}")" \
  -J "$target/generated-sources/r" -F "$target/resources.ap_"
