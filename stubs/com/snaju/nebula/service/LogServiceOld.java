// Stand-in for the plug-in host's API: the plug-in only names this type.
package com.snaju.nebula.service;

public class LogServiceOld {
}
