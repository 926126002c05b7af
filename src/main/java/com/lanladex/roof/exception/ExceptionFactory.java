/*
 * Turns integer error codes from the native layer into RoofException subclasses using a single
 * switch. Codes are grouped in ranges: 1001-1004 welcome setup, 2001-2007 users, shares and
 * groups, 2501-2502 NAS authentication, 2551-2567 registration, 3001-3005 authentication server,
 * 4001-4015 file I/O, 5001-5005 general application errors, and 6001-6009 share invites. Each call
 * builds a new instance and returns it without throwing, so the caller decides whether to throw
 * it. Any code with no case falls to the default branch, including 0 (the value
 * RoofException.getErrorCode returns by default) and gaps such as 1005.
 */
package com.lanladex.roof.exception;

import com.lanladex.roof.authentication.exceptions.AuthenticationErrorException;
import com.lanladex.roof.authentication.exceptions.InvalidSDriveUserException;
import com.lanladex.roof.authentication.exceptions.NotAllowedException;
import com.lanladex.roof.authentication.exceptions.PasswordChipheringErrorException;
import com.lanladex.roof.authentication.exceptions.SdriveUserAlreadyExistException;
import com.lanladex.roof.fileio.exceptions.AccessDeniedException;
import com.lanladex.roof.fileio.exceptions.DoesNotExistException;
import com.lanladex.roof.fileio.exceptions.EndOfFileException;
import com.lanladex.roof.fileio.exceptions.FileIODefaultErrorException;
import com.lanladex.roof.fileio.exceptions.FileIOUnavailableException;
import com.lanladex.roof.fileio.exceptions.InvalidHandleException;
import com.lanladex.roof.fileio.exceptions.InvalidNameException;
import com.lanladex.roof.fileio.exceptions.InvalidPathException;
import com.lanladex.roof.fileio.exceptions.InvalidTypeException;
import com.lanladex.roof.fileio.exceptions.NoMoreHandlesException;
import com.lanladex.roof.fileio.exceptions.NoNextException;
import com.lanladex.roof.fileio.exceptions.QuotaExceededException;
import com.lanladex.roof.fileio.exceptions.RootReachedException;
import com.lanladex.roof.fileio.exceptions.TransfertHttpDisabledException;
import com.lanladex.roof.fileio.exceptions.WrongURIException;
import com.lanladex.roof.invites.exceptions.InviteConnectionToAuthenticatedServerFailedException;
import com.lanladex.roof.invites.exceptions.InviteDeviceCertificateErrorException;
import com.lanladex.roof.invites.exceptions.InviteDevicePrivateKeyErrorException;
import com.lanladex.roof.invites.exceptions.InviteEncryptionErrorException;
import com.lanladex.roof.invites.exceptions.InviteNotFoundErrorException;
import com.lanladex.roof.invites.exceptions.InviteUserCertificateFailedException;
import com.lanladex.roof.invites.exceptions.InviteUserIdExtractionFailedException;
import com.lanladex.roof.invites.exceptions.InviteUserPublicKeyFailedException;
import com.lanladex.roof.invites.exceptions.InviteeAlreadyExistsException;
import com.lanladex.roof.nas_authentication.exceptions.CommunicationErrorException;
import com.lanladex.roof.nas_authentication.exceptions.UnknownTokenException;
import com.lanladex.roof.nas_config.exceptions.GroupNotFoundException;
import com.lanladex.roof.nas_config.exceptions.MaxUserCountReachedException;
import com.lanladex.roof.nas_config.exceptions.ShareNameExceptionException;
import com.lanladex.roof.nas_config.exceptions.ShareNotFoundException;
import com.lanladex.roof.nas_config.exceptions.UserNameAlreadyExistsException;
import com.lanladex.roof.nas_config.exceptions.UserNameExceptionException;
import com.lanladex.roof.nas_config.exceptions.UserNotFoundException;
import com.lanladex.roof.nas_registration.exceptions.RegistrationBufferTooSmallException;
import com.lanladex.roof.nas_registration.exceptions.RegistrationCertificateErrorException;
import com.lanladex.roof.nas_registration.exceptions.RegistrationClientIsBusyException;
import com.lanladex.roof.nas_registration.exceptions.RegistrationConnectionErrorException;
import com.lanladex.roof.nas_registration.exceptions.RegistrationConnectionTimeoutException;
import com.lanladex.roof.nas_registration.exceptions.RegistrationDataIntegrityCheckFailedException;
import com.lanladex.roof.nas_registration.exceptions.RegistrationExpiredCertificateException;
import com.lanladex.roof.nas_registration.exceptions.RegistrationHeaderIntegrityCheckFailedException;
import com.lanladex.roof.nas_registration.exceptions.RegistrationInvalidCertificateException;
import com.lanladex.roof.nas_registration.exceptions.RegistrationInvalidSignatureException;
import com.lanladex.roof.nas_registration.exceptions.RegistrationMessageMismatchException;
import com.lanladex.roof.nas_registration.exceptions.RegistrationRMIErrorException;
import com.lanladex.roof.nas_registration.exceptions.RegistrationRevokedCertificateException;
import com.lanladex.roof.nas_registration.exceptions.RegistrationSequenceMismatchException;
import com.lanladex.roof.nas_registration.exceptions.RegistrationTLVErrorException;
import com.lanladex.roof.nas_registration.exceptions.RegistrationUnknonwnCertificateException;
import com.lanladex.roof.nas_registration.exceptions.RegistrationUnknownDeviceException;
import com.lanladex.roof.welcomexp.exceptions.InDHCPErrorException;
import com.lanladex.roof.welcomexp.exceptions.WelcomeAlreadyDoneException;
import com.lanladex.roof.welcomexp.exceptions.WelcomeShareCreationFailedException;
import com.lanladex.roof.welcomexp.exceptions.WelcomeUserCreationFailedException;

/**
 * Maps native error codes to exceptions
 */
public class ExceptionFactory {

    /**
     * build somehow a meaningful exception from error code returned by C code
     *
     * @param errorCode code returned by c part
     * @return some kind of exception more specific than the basic
     *         {@link RoofException}
     */
    public static RoofException createFromCode(int errorCode) {
        // Every case returns, so nothing falls through. Adding a code means adding one case with
        // its own return, and Java rejects a duplicate case label at compile time.
        switch (errorCode) {
            // -1 uses the no-argument constructor, while the default branch passes the code along.
            // So -1 and an unlisted code both give UnknownErrorException, but built by different
            // constructors.
            case -1:
                return new UnknownErrorException();
            // welcome exceptions
            case 1001:
                // Codes 1001 to 1004 map to classes in the welcomexp exceptions package; 1000 and
                // 1005 are outside this group and become unknown errors.
                return new WelcomeAlreadyDoneException();
            case 1002:
                return new WelcomeUserCreationFailedException();
            case 1003:
                return new WelcomeShareCreationFailedException();
            case 1004:
                return new InDHCPErrorException();
            // users/shares/group errors
            case 2001:
                // Codes 2001 to 2007 map to classes in the nas_config exceptions package, one
                // class per code.
                return new UserNameExceptionException();
            case 2002:
                return new UserNotFoundException();
            case 2003:
                return new ShareNameExceptionException();
            case 2004:
                return new ShareNotFoundException();
            case 2005:
                return new GroupNotFoundException();
            case 2006:
                return new MaxUserCountReachedException();
            case 2007:
                return new UserNameAlreadyExistsException();
            // nas authentication
            case 2501:
                // There are no cases from 2008 to 2500, so those codes reach the default branch;
                // 2501 and 2502 map to nas_authentication classes.
                return new UnknownTokenException();
            case 2502:
                return new CommunicationErrorException();
            // registration
            case 2551:
                // Registration codes run without gaps from 2551 to 2567, one class each; 2568 and
                // above fall to the default branch.
                return new RegistrationConnectionErrorException();
            case 2552:
                return new RegistrationConnectionTimeoutException();
            case 2553:
                return new RegistrationBufferTooSmallException();
            case 2554:
                return new RegistrationHeaderIntegrityCheckFailedException();
            case 2555:
                return new RegistrationDataIntegrityCheckFailedException();
            case 2556:
                return new RegistrationSequenceMismatchException();
            case 2557:
                return new RegistrationRMIErrorException();
            case 2558:
                return new RegistrationMessageMismatchException();
            case 2559:
                return new RegistrationClientIsBusyException();
            case 2560:
                return new RegistrationTLVErrorException();
            case 2561:
                return new RegistrationCertificateErrorException();
            case 2562:
                return new RegistrationInvalidCertificateException();
            case 2563:
                return new RegistrationInvalidSignatureException();
            case 2564:
                return new RegistrationUnknonwnCertificateException();
            case 2565:
                return new RegistrationRevokedCertificateException();
            case 2566:
                return new RegistrationExpiredCertificateException();
            case 2567:
                return new RegistrationUnknownDeviceException();
            // authentication server

            case 3001:
                // Codes 3001 to 3005 map to classes in the authentication exceptions package.
                return new AuthenticationErrorException();
            case 3002:
                return new NotAllowedException();
            case 3003:
                return new PasswordChipheringErrorException();
            case 3004:
                return new InvalidSDriveUserException();
            case 3005:
                return new SdriveUserAlreadyExistException();
            // fileio
            case 4001:
                // File I/O codes run without gaps from 4001 to 4015. For example, 4006 returns
                // DoesNotExistException, while 4016 returns an UnknownErrorException built with
                // 4016.
                return new InvalidPathException();
            case 4002:
                return new InvalidNameException();
            case 4003:
                return new AccessDeniedException();
            case 4004:
                return new NoNextException();
            case 4005:
                return new InvalidTypeException();
            case 4006:
                return new DoesNotExistException();
            case 4007:
                return new NoMoreHandlesException();
            case 4008:
                return new InvalidHandleException();
            case 4009:
                return new EndOfFileException();
            case 4010:
                return new RootReachedException();
            case 4011:
                return new WrongURIException();
            case 4012:
                return new FileIOUnavailableException();
            case 4013:
                return new FileIODefaultErrorException();
            case 4014:
                return new TransfertHttpDisabledException();
            case 4015:
                // 4015 is the highest file I/O code handled here.
                return new QuotaExceededException();
            // app errors
            case 5001:
                // Each of the five classes returned for 5001 to 5005 overrides getErrorCode to
                // report its own code, so createFromCode(5003).getErrorCode() returns 5003 again.
                // For these codes the mapping works in both directions.
                return new ErrorException();
            case 5002:
                // TimeoutException here is this package's class, which reports 5002, not
                // java.util.concurrent.TimeoutException.
                return new TimeoutException();
            case 5003:
                return new NetworkErrorException();
            case 5004:
                // This is com.lanladex.roof.exception.InterruptedException: a type in the same
                // package shadows java.lang.InterruptedException. It is a RoofException, and
                // creating it does not touch the thread's interrupt status.
                return new InterruptedException();
            case 5005:
                // 5005 is the last application-error code; 5006 to 6000 have no cases.
                return new NotImplementedException();

            // share invites
            case 6001:
                // Invite codes run without gaps from 6001 to 6009 and map to classes in the
                // invites exceptions package.
                return new InviteDeviceCertificateErrorException();
            case 6002:
                return new InviteDevicePrivateKeyErrorException();
            case 6003:
                return new InviteConnectionToAuthenticatedServerFailedException();
            case 6004:
                return new InviteUserCertificateFailedException();
            case 6005:
                return new InviteUserIdExtractionFailedException();
            case 6006:
                return new InviteUserPublicKeyFailedException();
            case 6007:
                return new InviteEncryptionErrorException();
            case 6008:
                return new InviteNotFoundErrorException();
            case 6009:
                return new InviteeAlreadyExistsException();
            // The default branch passes the unmatched code to the constructor; for example, 7000
            // gives new UnknownErrorException(7000).
            default:
                return new UnknownErrorException(errorCode);
        }
    }
}
