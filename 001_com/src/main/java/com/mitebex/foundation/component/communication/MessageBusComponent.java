package com.mitebex.foundation.component.communication;

public interface MessageBusComponent {

    public String getComponentId();

}
