#!/usr/bin/env bash
# Usage: build/gallery-r.sh DIR
# aapt writes privaza/android/gallery/R.java (the package is in --extra-packages). FolderGalleryFragment also
# reads the nested holders R.ViewIds and R.LayoutIds, which aapt cannot write; this appends them to that file
# before its final "}". Running it again on the same file changes nothing.
set -euo pipefail
f="$1/privaza/android/gallery/R.java"
[ -f "$f" ] || { echo "gallery-r.sh: $f not found" >&2; exit 1; }
grep -q 'class ViewIds' "$f" && exit 0
tmp="$f.tmp"
# everything up to (not including) the last line that is a lone "}"
last=$(grep -n '^}' "$f" | tail -1 | cut -d: -f1)
head -n $((last - 1)) "$f" > "$tmp"
cat >> "$tmp" <<'JAVA'
    /** The ids FolderGalleryFragment reads as R.ViewIds / R.LayoutIds: the same resources as R.id / R.layout. */
    public static final class ViewIds {
        public static final int gallery_1_layout_grid_view = R.id.gallery_1_layout_grid_view;
        public static final int gallery_1_layout_linearLayout = R.id.gallery_1_layout_linearLayout;
        public static final int gallery_1_layout_progressBar = R.id.gallery_1_layout_progressBar;
        public static final int gallery_1_layout_scrollview = R.id.gallery_1_layout_scrollview;
        public static final int gallery_2_imageview = R.id.gallery_2_imageview;
        public static final int gallery_2_imageview_RelativeLayout = R.id.gallery_2_imageview_RelativeLayout;
        public static final int gallery_2_imageview_divider = R.id.gallery_2_imageview_divider;
        public static final int gallery_2_item_imgVw_1 = R.id.gallery_2_item_imgVw_1;
        public static final int gallery_2_item_layer_textView = R.id.gallery_2_item_layer_textView;
        public static final int gallery_2_item_linearLayout = R.id.gallery_2_item_linearLayout;
        public static final int gallery_2_item_main_relative = R.id.gallery_2_item_main_relative;
        public static final int gallery_2_item_textview = R.id.gallery_2_item_textview;
        public static final int gallery_image_imageView = R.id.gallery_image_imageView;
        public static final int gallery_image_progressBar = R.id.gallery_image_progressBar;
        public static final int gallery_image_rel = R.id.gallery_image_rel;
    }
    public static final class LayoutIds {
        public static final int gallery_1_layout = R.layout.gallery_1_layout;
        public static final int gallery_2_imageview = R.layout.gallery_2_imageview;
        public static final int gallery_2_item = R.layout.gallery_2_item;
        public static final int gallery_image = R.layout.gallery_image;
    }
}
JAVA
mv "$tmp" "$f"
