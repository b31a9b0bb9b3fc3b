/*
 * Checks a password against length, uppercase, lowercase and special-character rules, and isValid
 * requires all four, stopping at the first one that fails.
 */
package com.dalnovo.auth.domain.model

object PasswordPolicy {
    /**
     * A password such as 'Ab#def' has exactly six characters and passes every rule.
     */
    const val MIN_LENGTH = 6

    fun hasMinimumLength(password: String):Boolean{
        return password.length >= MIN_LENGTH
    }

    fun hasUppercaseLetter(password: String):Boolean{
        return password.any { it.isUpperCase() }
    }

    fun hasLowercaseLetter(password: String):Boolean{
        return password.any { it.isLowerCase() }
    }

    fun hasSpecialCharacter(password: String):Boolean{
        // Any character that is not a letter, digit or whitespace counts, such as '@' or '_'.
        return password.any { !it.isLetterOrDigit() && !it.isWhitespace() }
    }

    fun isValid(password: String):Boolean{
        return hasMinimumLength(password)
                && hasUppercaseLetter(password)
                && hasLowercaseLetter(password)
                && hasSpecialCharacter(password)
    }
}
