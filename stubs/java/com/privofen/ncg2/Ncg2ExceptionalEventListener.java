// Stand-in for the NCG2 DRM SDK (com.privofen.ncg2): the listener the agent reports unexpected
// failures to (here: a source the local web server could not open).
package com.privofen.ncg2;

public interface Ncg2ExceptionalEventListener {
	void logException(Exception e);
}
