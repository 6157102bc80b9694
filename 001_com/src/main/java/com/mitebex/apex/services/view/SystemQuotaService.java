/*
 * Declares one call that returns the system's quota settings as a SystemQuotas value.
 */
package com.mitebex.apex.services.view;

import com.mitebex.apex.model.SystemQuotas;

public interface SystemQuotaService {
    public SystemQuotas getSystemQuotas();
}
