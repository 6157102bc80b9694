package com.mitebex.apex.model;

import java.io.Serializable;
import java.util.List;

public class PasswordRegularExpressions implements Serializable {

	private static final long serialVersionUID = 1L;
	private List<AnnotatedRegularExpression> passwordRegularExpressions;

    /**
     * Return the password regular expressions.
     * @return The password regular expressions.
     */
    public List<AnnotatedRegularExpression> getPasswordRegularExpressions() {
        return passwordRegularExpressions;
    }

    /**
     * @param passwordRegularExpressions the passwordRegularExpressions to set
     */
    public void setPasswordRegularExpressions(List<AnnotatedRegularExpression> passwordRegularExpressions) {
        this.passwordRegularExpressions = passwordRegularExpressions;
    }
    
    
}
