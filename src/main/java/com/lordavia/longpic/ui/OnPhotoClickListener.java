/*
 * Callback for a photo tap, given its position, the photo and a count. It returns a boolean.
 */
package com.lordavia.longpic.ui;

import com.lordavia.longpic.entity.Photo;

public interface OnPhotoClickListener {
    boolean onPhotoClick(int position, Photo item, int count);
}
