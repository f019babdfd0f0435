/*
 * Payload holding a config version and its list of host entries.
 */
package com.example.urlconfig;

import java.util.List;

public class ConfigData {
    public int version;
    public List<HostEntry> hosts;
}
