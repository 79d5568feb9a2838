// Stand-in for the Tungsten client library's JsonMapper: one shared Jackson ObjectMapper.
package com.motorolasolutions.vip.utils;

import com.fasterxml.jackson.databind.ObjectMapper;

public class JsonMapper
{
	public static final ObjectMapper MAPPER = new ObjectMapper();
}
