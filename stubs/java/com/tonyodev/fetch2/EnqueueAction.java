// Stand-in for Fetch's enqueue action (com.tonyodev.fetch2.EnqueueAction): enqueueing a request whose
// download already exists replaces that download.
package com.tonyodev.fetch2;

public enum EnqueueAction { REPLACE_EXISTING }
