#!/bin/bash
# Deletes every path listed, one a line, in the file named by $1, then that list file.
list="$1"
if [ ! -f "$list" ]; then
  echo "No list file: $list" >&2
  exit 1
fi
while IFS= read -r path; do
  if [ -n "$path" ]; then
    rm -rf -- "$path"
  fi
done < "$list"
rm -f -- "$list"
