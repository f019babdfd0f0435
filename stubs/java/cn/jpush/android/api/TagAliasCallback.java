// Stand-in for the JPush Android client (cn.jpush.android.api; Maven Central serves only JPush's server
// SDK): told how setting an alias ended.
package cn.jpush.android.api;

import java.util.Set;

public interface TagAliasCallback {
    void gotResult(int code, String alias, Set<String> tags);
}
