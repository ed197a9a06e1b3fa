#!/usr/bin/env bash
# Installs from Debian's packages what the build needs and this machine lacks: aapt and the
# framework resources it compiles against, python3 (build/aapt.sh), unzip (the AARs) and gcc (JNI).
set -euo pipefail
packages=()
command -v aapt >/dev/null || packages+=(aapt)
[ -f /usr/share/android-framework-res/framework-res.apk ] || packages+=(android-framework-res)
command -v python3 >/dev/null || packages+=(python3)
command -v unzip >/dev/null || packages+=(unzip)
command -v gcc >/dev/null || packages+=(gcc)
if [ ${#packages[@]} -gt 0 ]; then
    sudo=$([ "$(id -u)" = 0 ] || echo sudo)
    $sudo apt-get update -qq
    $sudo apt-get install -y -qq "${packages[@]}"
fi
