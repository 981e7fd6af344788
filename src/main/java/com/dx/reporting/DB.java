/*
 * Wraps static database helpers for report code: query loads SQL results as DefaultDataObject
 * instances, while sum and count each return one number and report any DatabaseException through
 * ExceptionHandler before rethrowing it.
 */
package com.dx.reporting;

import com.dx.common.ExceptionHandler;
import com.dx.db.DataObject;
import com.dx.db.Database;
import com.dx.db.DatabaseException;
import com.dx.db.DefaultDataObject;

import java.util.List;

public class DB {

    public List query(String sql, Object ... binds) throws DatabaseException {
        return DataObject.load(DefaultDataObject.class, sql, binds);
    }

    public double sum(String sql, Object ... binds) throws DatabaseException {
        try {
            return Database.sum(sql, binds);
        } catch (DatabaseException e) {
            ExceptionHandler.handle(e);
            // Rethrowing after handling means the caller still gets the exception and must deal
            // with it.
            throw e;
        }
    }

    public int count(String sql, Object ... binds) throws DatabaseException {
        try {
            return Database.count(sql, binds);
        } catch (DatabaseException e) {
            ExceptionHandler.handle(e);
            throw e;
        }
    }
}
