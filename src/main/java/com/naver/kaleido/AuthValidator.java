/*
 * Checks that an authentication's owner type equals an expected user type, returning true on a
 * match and logging a warning with both types otherwise.
 */
package com.naver.kaleido;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Validator for authentication object
 * 
 */
class AuthValidator {
    
    private static Logger logger = LoggerFactory.getLogger(AuthValidator.class);
    
    public static boolean checkAuthType(UserType userType, Authentication authentication) {

        UserType ownerType = authentication.getOwnerType();
        // userType must not be null, or equals throws; a null owner type just fails the check.
        if (userType.equals(ownerType)) {
            return true;
        }
        logger.warn(
                "the user type and the authentication's owner type are not same. user type:{}, authentication's owner type:{}",
                userType, authentication.getOwnerType());
        return false;
    }
    
}
