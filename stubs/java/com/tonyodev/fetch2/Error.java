// Stand-in for Fetch's download error (com.tonyodev.fetch2.Error).
package com.tonyodev.fetch2;

public enum Error {
    NONE, UNKNOWN, REQUEST_NOT_SUCCESSFUL, REQUEST_DOES_NOT_EXIST
}
