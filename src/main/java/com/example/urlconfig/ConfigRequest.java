/*
 * Request body that sends the locally applied config version to the server.
 */
package com.example.urlconfig;

import com.zaldeto.baselib.utils.network.http.mapping.HttpBaseParam;

public class ConfigRequest extends HttpBaseParam {
    // 配置文件的本地版本号
    public int version;
}
