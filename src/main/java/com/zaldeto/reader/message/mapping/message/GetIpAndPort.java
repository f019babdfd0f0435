package com.zaldeto.reader.message.mapping.message;

/**
 * Where the IM server listens, as the cfgGet endpoint answers it.
 */
public class GetIpAndPort {
    public String ip;
    public int port;
}
