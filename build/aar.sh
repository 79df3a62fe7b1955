#!/bin/bash
# Turns the AARs that maven-dependency-plugin copied into target/aars into what a plain
# Maven build can use: their classes go into target/classes, aapt (v1, Debian) links the
# app's res with every AAR's res into R.java sources and a resources .ap_, and Robolectric
# gets a test_config.properties pointing at those.
# usage: aar.sh <app package>   (run from the module's base directory)
set -euo pipefail
APP_PKG=$1
T=target
FRAMEWORK=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
rm -rf "$T/aar-x" "$T/generated-sources/r"
mkdir -p "$T/aar-x" "$T/classes" "$T/generated-sources/r"
res=() pkgs=()
for aar in "$T"/aars/*.aar; do
  d="$T/aar-x/$(basename "$aar" .aar)"
  unzip -q -o "$aar" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    [ -f "$j" ] && unzip -q -o "$j" -d "$T/classes" -x 'META-INF/MANIFEST.MF' 'module-info.class' 'META-INF/versions/*' 2>/dev/null
  done
  # aapt v1 knows no res/navigation type (aboutlibraries ships a nav graph no code reads): drop it
  rm -rf "$d"/res/navigation "$d"/res/navigation-*
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    # aapt v1 lacks the <id> shorthand and rejects a format on android: attrs
    find "$d/res" -path '*/values*/*.xml' -exec sed -i -E \
      -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
      -e 's#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="\1"#g' {} +
    res+=(-S "$d/res")
  fi
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  [ -n "$p" ] && [ "$p" != "$APP_PKG" ] && pkgs+=("$p")
done
# No manifest merger: list what each AAR's manifest would have merged (components, meta-data,
# permissions) in target/aar-manifest-entries.txt, to copy into src/main/AndroidManifest.xml by hand.
for d in "$T"/aar-x/*/; do
  m="$d/AndroidManifest.xml"
  if grep -qE '<(activity|service|provider|receiver|meta-data|uses-permission)' "$m" 2>/dev/null; then
    echo "<!-- $(basename "$d") -->"
    sed -e 's/<!--.*-->//' -e '/<!--/,/-->/d' -e "s/\${applicationId}/$APP_PKG/g" "$m" |
      sed -n -e '/<uses-permission/p' -e '/<application/,/<\/application>/{/<\/\?application/d;p}'
  fi
done > "$T/aar-manifest-entries.txt"
# aapt v1 rejects a forward @id/x reference that aapt2 accepts: declare every @+id up front
mkdir -p "$T/aar-x/_ids/res/values"
{ echo '<resources>'
  grep -rhoE '@\+id/[A-Za-z0-9_]+' $(ls -d src/main/res stubs/main/res 2>/dev/null) "$T"/aar-x/*/res | cut -d/ -f2 | sort -u |
    sed 's#.*#  <item type="id" name="&"/>#'
  echo '</resources>'; } > "$T/aar-x/_ids/res/values/ids.xml"
res+=(-S "$T/aar-x/_ids/res")
extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd: -)
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -I "$FRAMEWORK" -M src/main/AndroidManifest.xml $( [ -d src/main/res ] && echo -S src/main/res ) "${res[@]}" \
  $( [ -d stubs/main/res ] && echo -S stubs/main/res ) \
  $( [ -d src/main/assets ] && echo -A src/main/assets ) --extra-packages "$extra:com.jalretia.zextrasauth:com.jalretia.zextrasavatar" \
  -J "$T/generated-sources/r" -F "$T/resources.ap_"
cfg="$T/test-classes/com/android/tools"
mkdir -p "$cfg"
B=$(pwd)
cat > "$cfg/test_config.properties" <<P
android_resource_apk=$B/$T/resources.ap_
android_merged_manifest=$B/src/main/AndroidManifest.xml
android_merged_assets=$B/src/main/assets
android_custom_package=$APP_PKG
P

# kotlin-android-extensions (Kotlin <= 1.7) is published for Gradle's kotlin-compiler-embeddable,
# which relocates IntelliJ under org.jetbrains.kotlin.com.intellij; kotlin-maven-plugin runs the
# plain kotlin-compiler. Rewrite those names back in the class files' constant pools.
KAE_IN="$T/kotlin-plugins/kotlin-android-extensions.jar"
if [ -f "$KAE_IN" ]; then
  cat > "$T/kotlin-plugins/Unshade.java" <<'J'
import java.io.*; import java.util.zip.*;
public class Unshade {
  public static void main(String[] a) throws IOException {
    try (ZipInputStream in = new ZipInputStream(new FileInputStream(a[0]));
         ZipOutputStream out = new ZipOutputStream(new FileOutputStream(a[1]))) {
      for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
        byte[] b = in.readAllBytes();
        if (e.getName().endsWith(".class")) b = fix(b);
        out.putNextEntry(new ZipEntry(e.getName())); out.write(b); out.closeEntry();
      }
    }
  }
  static byte[] fix(byte[] b) throws IOException {
    DataInputStream in = new DataInputStream(new ByteArrayInputStream(b));
    ByteArrayOutputStream bo = new ByteArrayOutputStream(); DataOutputStream out = new DataOutputStream(bo);
    out.writeInt(in.readInt()); out.writeInt(in.readInt());
    int n = in.readUnsignedShort(); out.writeShort(n);
    for (int i = 1; i < n; i++) {
      int tag = in.readUnsignedByte(); out.writeByte(tag);
      switch (tag) {
        case 1: out.writeUTF(in.readUTF().replace("org/jetbrains/kotlin/com/intellij/", "com/intellij/")
                    .replace("org.jetbrains.kotlin.com.intellij.", "com.intellij.")); break;
        case 5: case 6: out.writeLong(in.readLong()); i++; break;
        case 7: case 8: case 16: case 19: case 20: out.writeShort(in.readUnsignedShort()); break;
        case 15: out.writeByte(in.readUnsignedByte()); out.writeShort(in.readUnsignedShort()); break;
        default: out.writeInt(in.readInt());   // 3, 4, 9, 10, 11, 12, 17, 18
      }
    }
    out.write(in.readAllBytes()); return bo.toByteArray();
  }
}
J
  java "$T/kotlin-plugins/Unshade.java" "$KAE_IN" "$T/kotlin-plugins/android-extensions.jar"
fi
