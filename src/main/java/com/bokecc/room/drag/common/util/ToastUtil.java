package com.bokecc.room.drag.common.util;

/**
 * Short messages to the user from the document zone and the video tiles: the room's ToastHelper
 * under the name these files use.
 */
public class ToastUtil extends ToastHelper {
}
