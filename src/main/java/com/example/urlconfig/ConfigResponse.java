/*
 * Server reply that wraps the config payload, which may be absent or empty.
 */
package com.example.urlconfig;

import com.zaldeto.baselib.utils.network.http.mapping.HttpBaseResult;

public class ConfigResponse extends HttpBaseResult {
    public ConfigData data;
}
