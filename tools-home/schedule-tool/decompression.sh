#!/bin/bash
# Makes the file named by $1 from the compressed file beside it, $1.gz.
file="$1"
if [ ! -f "$file.gz" ]; then
  echo "No compressed file: $file.gz" >&2
  exit 1
fi
gunzip -c -- "$file.gz" > "$file"
