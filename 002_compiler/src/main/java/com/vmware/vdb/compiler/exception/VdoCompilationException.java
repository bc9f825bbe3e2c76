/*
 * Checked exception with an optional message and cause, each passed straight to Exception, so
 * callers must catch or declare it.
 */
package com.vmware.vdb.compiler.exception;

/**
 * Checked exception
 */
public class VdoCompilationException extends Exception {
	public VdoCompilationException() {
		super();
	}

	public VdoCompilationException(String message) {
		super(message);
	}

	public VdoCompilationException(Throwable cause) {
		super(cause);
	}

	public VdoCompilationException(String message, Throwable cause) {
		super(message, cause);
	}

	private static final long serialVersionUID = -5409322756399826549L;
}
