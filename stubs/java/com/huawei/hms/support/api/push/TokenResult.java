// Stand-in for the Huawei HMS 2.x push SDK (com.huawei.hms, served only from Huawei's own repository). The push token
// that getToken answers with.
package com.huawei.hms.support.api.push;

public class TokenResult {
}
