/*
 * Declares a single no-argument callback, doSome, with no result.
 */
package com.veltevan.dreamnauting.app.intf;

public interface DosomethingInf {

	
	public void doSome();
	
}
