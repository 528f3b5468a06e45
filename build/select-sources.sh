#!/usr/bin/env bash
# Links the parts of the source tree that the build compiles (pom.xml's app.sources: globs
# relative to SRC; one starting with ! leaves out what it matches) into OUT, the build's source directory.
# usage: select-sources.sh SRC OUT "GLOB ..."
set -euo pipefail
src=$1 out=$2
set -f
read -ra patterns <<<"$(echo $3)"
set +f
shopt -s globstar nullglob
rm -rf "$out"
mkdir -p "$out"
cd "$src"
declare -A skip
for pattern in "${patterns[@]}"; do
  [[ $pattern == !* ]] || continue
  for f in ${pattern#!}; do skip[$f]=1; done
done
for pattern in "${patterns[@]}"; do
  [[ $pattern == !* ]] && continue
  for f in $pattern; do
    [ -z "${skip[$f]:-}" ] || continue
    [ -f "$f" ] || continue
    mkdir -p "$out/$(dirname "$f")"
    ln -sf "$PWD/$f" "$out/$f"
  done
done
echo "select-sources: $(find "$out" -type l | wc -l) files"
