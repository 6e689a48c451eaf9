package com.atlassian.fisheye.spi;

import com.atlassian.crucible.spi.TxCallback;

import org.springframework.transaction.support.SimpleTransactionStatus;

/** Stand-in for the host's type: runs the callback at once, with no database behind it. */
public class TxTemplate
{
    public <T> T execute(TxCallback<T> callback)
    {
        try
        {
            return callback.doInTransaction(new SimpleTransactionStatus());
        }
        catch (RuntimeException e)
        {
            throw e;
        }
        catch (Exception e)
        {
            throw new RuntimeException(e);
        }
    }
}
