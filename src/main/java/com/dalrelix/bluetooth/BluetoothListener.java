/*
 * Marker interface with no methods; extending Serializable makes implementations serializable.
 */
package com.dalrelix.bluetooth;

import java.io.Serializable;

public interface BluetoothListener extends Serializable {
}
