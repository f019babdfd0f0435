/*
 * One service key paired with the base URL that replaces its default.
 */
package com.example.urlconfig;

public class HostEntry {
    public String name;
    public String url;
}
