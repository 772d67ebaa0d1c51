package com.syvotec.woreply.domain;

public interface IdBasedObject {
    String getId();

    void setId(String id);
}
