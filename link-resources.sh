#!/usr/bin/env bash
# Run by the pom in generate-sources. Opens the AARs in target/aar (their classes into target/classes),
# links their resources and src/main/res with Debian's aapt2 into target/res/resources.ap_, and
# writes the libraries' R classes to target/generated-sources/r. The committed R.java stays the
# app's R: its ids are handed to aapt2 as stable ids, and aapt2's own com/zentera/R.java is deleted.
set -euo pipefail
T=target
FW=/usr/share/android-framework-res/framework-res.apk
rm -rf $T/aarx $T/flat $T/res $T/generated-sources/r
mkdir -p $T/aarx $T/flat $T/res/shim/res/values $T/generated-sources/r $T/classes
packages=()
flats=()
for aar in $T/aar/*.aar; do
    name=$(basename "$aar" .aar)
    dir=$T/aarx/$name
    unzip -qo "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        if [ -f "$jar" ]; then unzip -qo "$jar" -d $T/classes; fi
    done
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
    if [ -d "$dir/res" ]; then
        # framework-res.apk is API 29: folders for API 30 and higher name resources it lacks.
        find "$dir/res" -maxdepth 1 -type d -regex '.*-v\(3[0-9]\|[4-9][0-9]\)' -exec rm -rf {} +
        aapt2 compile --dir "$dir/res" -o "$T/flat/$name.flata"
        flats+=(-R "$T/flat/$name.flata")
    fi
done
aapt2 compile --dir src/main/res -o $T/flat/app.flata

# core declares android:lStar (API 31): a tiny package "android" gives it its real id.
cat > $T/res/shim/AndroidManifest.xml <<'EOF'
<manifest xmlns:android="http://schemas.android.com/apk/res/android" package="android"/>
EOF
cat > $T/res/shim/res/values/public.xml <<'EOF'
<resources>
    <attr name="lStar" format="float"/>
    <public type="attr" name="lStar" id="0x01010647"/>
</resources>
EOF
aapt2 compile --dir $T/res/shim/res -o $T/flat/shim.flata
aapt2 link -x -o $T/res/shim.apk --manifest $T/res/shim/AndroidManifest.xml $T/flat/shim.flata

# One stable id a field of R.java, e.g. com.zentera:color/accent_blue = 0x7f050019.
awk '/static final class/ { type = $5 }
     /public static int/ { name = $4; id = $6; sub(/;/, "", id); if (type == "style") gsub(/_/, ".", name);
                           printf "com.zentera:%s/%s = 0x%08x\n", type, name, id }' \
    src/main/java/com/zentera/R.java > $T/res/ids.txt

aapt2 link -o $T/res/resources.ap_ -I $FW -I $T/res/shim.apk --manifest src/main/AndroidManifest.xml \
    --auto-add-overlay --stable-ids $T/res/ids.txt --java $T/generated-sources/r \
    --extra-packages "$(IFS=:; echo "${packages[*]}")" "${flats[@]}" -R $T/flat/app.flata
rm $T/generated-sources/r/com/zentera/R.java
