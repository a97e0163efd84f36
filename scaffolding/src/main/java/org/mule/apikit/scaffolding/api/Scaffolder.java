package org.mule.apikit.scaffolding.api;

/**
 * Entry point that turns an API definition into generated Mule resources. Both methods take the
 * same config and differ only in what they generate.
 */
public interface Scaffolder {


    /**
     * Generates Mule Flow resources from the received API definition.
     *
     * @param scaffoldingConfig object containing
     *                          * the path to the API definition
     *                          * templates to override
     *                          * base path for the generated resources
     * @return ScaffoldingResult the generated output.
     */
    ScaffoldingResult scaffold(ScaffoldingConfig scaffoldingConfig);

    /**
     * Generates MUnit Test resources from the received API definition.
     *
     * @param scaffoldingConfig object containing
     *                          * the path to the API definition
     *                          * templates to override
     *                          * base path for the generated resources
     * @return ScaffoldingResult the generated output.
     */
    ScaffoldingResult scaffoldMunitTestSuite(ScaffoldingConfig scaffoldingConfig);
}
