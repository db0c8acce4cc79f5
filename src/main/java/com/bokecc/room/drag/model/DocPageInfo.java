package com.bokecc.room.drag.model;

/**
 * The latest page of a document of the room.
 */
public class DocPageInfo {
}
