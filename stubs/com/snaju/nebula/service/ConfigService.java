// Stand-in for the plug-in host's API: injected into the plug-in, which calls none of its members.
package com.snaju.nebula.service;

public class ConfigService {
}
