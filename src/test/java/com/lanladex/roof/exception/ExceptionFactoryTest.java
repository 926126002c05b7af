package com.lanladex.roof.exception;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lanladex.roof.fileio.exceptions.QuotaExceededException;
import com.lanladex.roof.invites.exceptions.InviteUserIdExtractionFailedException;

import org.junit.Test;

public class ExceptionFactoryTest {

    @Test
    public void codesMapToTheirExceptionsAndUnknownCodesKeepTheirValue() {
        assertTrue(ExceptionFactory.createFromCode(5003) instanceof NetworkErrorException);
        assertTrue(ExceptionFactory.createFromCode(6005) instanceof InviteUserIdExtractionFailedException);
        RoofException unknown = ExceptionFactory.createFromCode(7000);
        assertTrue(unknown instanceof UnknownErrorException);
        assertEquals(7000, unknown.getErrorCode());
        assertEquals(-1, ExceptionFactory.createFromCode(-1).getErrorCode());
    }

    @Test
    public void aQuotaErrorIsToldApartFromRunningOutOfHandles() {
        RoofException quota = new QuotaExceededException();
        assertTrue(ExceptionFactory.createFromCode(quota.getErrorCode()) instanceof QuotaExceededException);
    }
}
