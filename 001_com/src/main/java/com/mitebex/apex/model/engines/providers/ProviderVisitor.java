/*
 * Double-dispatch visitor; ProtocolServiceProviderImpl.accept picks the base-typed overload.
 */
package com.mitebex.apex.model.engines.providers;

public interface ProviderVisitor
{
    
    public void visit(ProtocolServiceProviderImpl provider);
    public void visit(HttpClientServiceProvider provider);
}
