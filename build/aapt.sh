#!/usr/bin/env bash
# Compiles src/main/AndroidManifest.xml and src/main/res with Debian's aapt into R.java (<out>/r)
# and the resource apk that Robolectric loads (<out>/resources.apk).
# The loading animation's id in the code is 0x7f010018, but aapt keeps type 1 for attr: the anim is
# pinned to type 2 in public.xml, and type ids 1 and 2 are swapped here afterwards, in the apk's
# resources.arsc (type-name pool and typeSpec/type chunks) and in R.java. Nothing else refers to
# those two types (there are no attrs).
set -euo pipefail
out=$1
mkdir -p "$out/r"
aapt package -f -m -M src/main/AndroidManifest.xml -S src/main/res \
    -I /usr/share/android-framework-res/framework-res.apk -J "$out/r" -F "$out/resources.apk"
sed -i 's/0x7f02/0x7f01/' "$out/r/com/lib/czsdk/R.java"
python3 - "$out/resources.apk" <<'PY'
import struct, sys, zipfile

def swap_types(arsc):
    pos = struct.unpack_from('<H', arsc, 2)[0]
    while pos < len(arsc):
        kind, header, size = struct.unpack_from('<HHI', arsc, pos)
        if kind == 0x0200:  # package: type-name pool offset at 268
            pool = pos + struct.unpack_from('<I', arsc, pos + 268)[0]
            offsets = pool + struct.unpack_from('<H', arsc, pool + 2)[0]
            first, second = struct.unpack_from('<II', arsc, offsets)
            struct.pack_into('<II', arsc, offsets, second, first)
            chunk = pos + header
            while chunk < pos + size:
                ckind, _, csize = struct.unpack_from('<HHI', arsc, chunk)
                if ckind in (0x0201, 0x0202) and arsc[chunk + 8] in (1, 2):
                    arsc[chunk + 8] = 3 - arsc[chunk + 8]
                chunk += csize
        pos += size
    return bytes(arsc)

apk = sys.argv[1]
with zipfile.ZipFile(apk) as z:
    entries = [(info, z.read(info)) for info in z.infolist()]
with zipfile.ZipFile(apk, 'w') as z:
    for info, data in entries:
        z.writestr(info, swap_types(bytearray(data)) if info.filename == 'resources.arsc' else data)
PY
