#!/usr/bin/env bash
# Called by exec-maven-plugin in generate-sources, after maven-dependency-plugin:build-classpath wrote
# the resolved AARs (local-repo paths) to target/aar/main.path (compile+runtime) and target/aar/all.path.
#   aar-prepare.sh <project basedir> <project build dir> <framework-res.apk> <class path holding ASM> [stubs|full]
# 1. unzips each AAR to target/aar/x/<artifactId-version>/,
# 2. puts its classes.jar (+ libs/*.jar) into target/classes (compile/runtime AARs) or
#    target/test-classes (test-only AARs such as androidx.test:monitor), jetifies old support-library refs,
# 3. links the app's res + every main AAR's res with aapt (v1) into target/resources.ap_ and
#    R.java for the app package and every AAR package (same ids) into target/generated-sources/r.
set -euo pipefail
BASE=$1; T=$2; FW=$3; ASM_CP=$4; R_MODE=${5:-stubs}
command -v aapt >/dev/null || { echo "aar-prepare: aapt not found (apt-get install aapt android-framework-res)" >&2; exit 1; }
[ -f "$FW" ] || { echo "aar-prepare: $FW missing (apt-get install android-framework-res)" >&2; exit 1; }
unz() { # zip -d destdir
  if command -v unzip >/dev/null; then unzip -qo "$@"; else mkdir -p "$3"; (cd "$3" && jar xf "$1"); fi
}
X=$T/aar/x
tr ':' '\n' < "$T/aar/main.path" | sed '/^$/d' | sort > "$T/aar/main.list"
tr ':' '\n' < "$T/aar/all.path"  | sed '/^$/d' | sort > "$T/aar/all.list"

# --- 1+2: extract (only when the resolved AAR set changed) ---
if ! cmp -s "$T/aar/all.list" "$X/.all.list" || ! cmp -s "$T/aar/main.list" "$X/.main.list"; then
  echo "aar-prepare: extracting $(wc -l < "$T/aar/all.list") AARs"
  rm -rf "$X" "$T/classes" "$T/test-classes"; mkdir -p "$X" "$T/classes" "$T/test-classes"
  : > "$X/.main"
  while read -r a; do
    n=$(basename "$a" .aar); d=$X/$n
    [ -e "$d" ] && { echo "aar-prepare: two AARs named $n" >&2; exit 1; }
    mkdir -p "$d"; unz "$a" -d "$d"
    if grep -qxF "$a" "$T/aar/main.list"; then dest=$T/classes; echo "$n" >> "$X/.main"; else dest=$T/test-classes; fi
    for j in "$d"/classes.jar "$d"/libs/*.jar; do [ -f "$j" ] && unz "$j" -d "$dest"; done
    # AARs are built for aapt2; make their values XML digestible for aapt v1:
    #  - <id name="x"/>                      -> <item type="id" name="x"/>
    #  - <attr format="f" name="android:x"/>  -> <attr name="android:x"/>  (aapt v1 reads it as a redefinition)
    if [ -d "$d/res" ]; then
      find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
        -e 's#<id name=#<item type="id" name=#g' \
        -e 's#<attr format="[^"]*" name="android:#<attr name="android:#g' \
        -e 's#<attr name="(android:[^"]*)" format="[^"]*"#<attr name="\1"#g' {} +
    fi
  done < "$T/aar/all.list"
  rm -f "$T/classes/META-INF/MANIFEST.MF" "$T/test-classes/META-INF/MANIFEST.MF"
  # Some AARs (io.github.scwang90 SmartRefreshLayout 2.x) are still compiled against the old support
  # library; Gradle's jetifier rewrites them to AndroidX. Do the same for classes and res XML.
  mapfile -t old < <(grep -rlaE 'android[/.]support[/.]' "$T/classes" --include='*.class'; \
                     while read -r n; do grep -rlE 'android\.support\.' "$X/$n/res" "$X/$n/AndroidManifest.xml" 2>/dev/null || true; done < "$X/.main")
  if [ ${#old[@]} -gt 0 ]; then java -cp "$ASM_CP" "$BASE/tools/Jetify.java" "$T/classes" "${old[@]}"; fi
  cp "$T/aar/all.list" "$X/.all.list"; cp "$T/aar/main.list" "$X/.main.list"
fi

# --- 3: aapt ---
pkg_of() { tr '\n' ' ' < "$1" | sed -n 's/.*<manifest[^>]*[[:space:]]package="\([^"]*\)".*/\1/p'; }
APP_PKG=$(pkg_of "$BASE/src/main/AndroidManifest.xml")
res_args=(-S "$BASE/src/main/res"); asset_args=(); pkgs=()
# the library stand-ins' attributes (stubs/java reads them by name)
[ -d "$BASE/stubs/res" ] && res_args+=(-S "$BASE/stubs/res")
[ -d "$BASE/src/main/assets" ] && asset_args+=(-A "$BASE/src/main/assets")
while read -r n; do
  d=$X/$n
  pkg=$(pkg_of "$d/AndroidManifest.xml")
  [ -n "$pkg" ] && [ "$pkg" != "$APP_PKG" ] && pkgs+=("$pkg")
  [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ] && res_args+=(-S "$d/res")
  [ -d "$d/assets" ] && asset_args+=(-A "$d/assets")
done < "$X/.main"
# aapt v1 cannot resolve forward references (@id/x used above its @+id/x in the same file, as in
# material's layouts): pre-declare every @+id of every res dir in a generated values file.
ids=$T/aar/ids/res/values; rm -rf "$T/aar/ids"; mkdir -p "$ids"
{ echo '<?xml version="1.0" encoding="utf-8"?>'; echo '<resources>'
  for ((i=1; i<${#res_args[@]}; i+=2)); do grep -rhoE '@\+id/[A-Za-z0-9_.]+' "${res_args[$i]}" || true; done \
    | sed 's#@+id/##' | sort -u | sed 's#.*#  <item type="id" name="&"/>#'
  echo '</resources>'; } > "$ids/generated_ids.xml"
res_args+=(-S "$T/aar/ids/res")
rm -rf "$T/generated-sources/r"; mkdir -p "$T/generated-sources/r"
mapfile -t lib_pkgs < <(printf '%s\n' "${pkgs[@]}" | sort -u)
if [ "$R_MODE" = full ]; then   # aapt writes a complete R.java for every library package (slow to compile)
  pkg_args=(--extra-packages "$(IFS=:; echo "${lib_pkgs[*]}")")
else                            # app R.java only; library R classes become subclass stubs (below)
  pkg_args=()
fi
echo "aar-prepare: aapt: $((${#res_args[@]}/2)) res dirs, R for $APP_PKG + ${#lib_pkgs[@]} library packages ($R_MODE)"
cmd=(aapt package -f -m --auto-add-overlay --no-version-vectors
  -M "$BASE/src/main/AndroidManifest.xml" "${res_args[@]}" "${asset_args[@]}"
  -I "$FW" -J "$T/generated-sources/r" "${pkg_args[@]}"
  -F "$T/resources.ap_")
printf '%q ' "${cmd[@]}" > "$T/aar/aapt-command.txt"
"${cmd[@]}"

if [ "$R_MODE" != full ]; then
  # Library R classes with the app's ids: androidx.appcompat.R$id extends com.obrera.BbrDropbox.R$id etc.
  # Library bytecode does getstatic androidx/appcompat/R$id.foo, which the JVM resolves through the
  # superclass (JVMS 5.4.3.2), so the 40+ libraries cost one R.java to compile instead of 40+.
  appR=$T/generated-sources/r/${APP_PKG//.//}/R.java
  sed -i -E 's/public static final class ([A-Za-z_]+) \{/public static class \1 {/' "$appR"
  mapfile -t types < <(grep -oE 'public static class [A-Za-z_]+ \{' "$appR" | awk '{print $4}')
  for pkg in "${lib_pkgs[@]}"; do
    f=$T/generated-sources/r/${pkg//.//}/R.java; mkdir -p "$(dirname "$f")"
    { echo "/* generated by tools/aar-prepare.sh: ids of $APP_PKG.R */"
      echo "package $pkg;"
      echo "public final class R {"
      echo "  private R() {}"
      for t in "${types[@]}"; do echo "  public static final class $t extends $APP_PKG.R.$t { private $t() {} }"; done
      echo "}"; } > "$f"
  done
fi
