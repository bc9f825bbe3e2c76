package com.vmware.vdb.messaging;

/**
 * What a worker sends back once its work is done.
 */
public class Result implements Message<Object>
{
    private final Object content;

    public Result(Object content) {
        this.content = content;
    }

    @Override
    public Object getContent() {
        return content;
    }
}
