// Stand-in for Fetch's request priority (com.tonyodev.fetch2.Priority); higher starts first.
package com.tonyodev.fetch2;

public enum Priority { LOW, NORMAL, HIGH }
