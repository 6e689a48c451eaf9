package com.atlassian.crucible.spi;

import org.springframework.transaction.TransactionStatus;

/** Stand-in for the host's type: work that TxTemplate runs in a transaction. */
public interface TxCallback<T>
{
    T doInTransaction(TransactionStatus status) throws Exception;
}
