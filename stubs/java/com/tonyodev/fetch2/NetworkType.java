// Stand-in for Fetch's network type (com.tonyodev.fetch2.NetworkType); the app allows every network.
package com.tonyodev.fetch2;

public enum NetworkType { ALL }
