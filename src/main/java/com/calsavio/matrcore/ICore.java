/*
 * Callbacks for core update, failure and scan failure; an update may throw a navigation exception.
 */
package com.calsavio.matrcore;

import com.calsavio.matrutil.MatrException;

public interface ICore {
    void coreUpdated() throws MatrException.MatrNavigateException;
    void coreFailed();
    void coreScanFailed();
}
