/*
 * Plain holder of a file's path, name, size, start and end values.
 */
package com.zaldeto.reader.me.bean;

public class FileRecord {
    public String path;
    public String name;
    public long size;
    public long start;
    public long end;
}
