package com.belravel.nba.mobile.accounts.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * The sign-in config: the account workflows by WorkflowType name, each with the screens (steps)
 * it shows.
 */
public class SSOConfigData implements Serializable {

    public HashMap<String, Workflow> workflows = new HashMap<>();

    public static class Workflow implements Serializable {
        /** Web page of the workflow, for one that runs on the web (registration). */
        public String url;
        public ArrayList<WorkflowStepConfig> steps = new ArrayList<>();
    }

    public static class WorkflowStepConfig implements Serializable {
        /** Texts, HTML and URLs of the screen by key. */
        public HashMap<String, Object> extraData = new HashMap<>();
        /** Form fields by name ("account", "password"). */
        public HashMap<String, FormField> fields = new HashMap<>();
        /** The same form fields in screen order, for configs that do not name them. */
        public ArrayList<FormField> fieldList = new ArrayList<>();
    }

    public static class FormField implements Serializable {
        public String hint;
    }
}
