/*
 * Drives BasicValidationService with Validator subclasses over test contexts. Context records in
 * ran, in order, the name of each check that ran on it, and its bad flag decides whether Finder
 * returns a Bad error or NoError. Stopper throws from handleValidationError to end a run at its
 * first error. The tests cover errors collected from a service instance, preconditions that decide
 * which later validators run, an exception from a handler, and a check that wrongly returns null.
 */
package com.mirevo.validation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mirevo.validation.impl.BasicValidationService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

class BasicValidationServiceTest {

    /** A context that records which checks ran on it. */
    static final class Context implements ValidationContext {
        /**
         * The names of the checks run on this context, in the order they ran; the tests compare it
         * with expected lists.
         */
        final List ran = new ArrayList();
        final boolean bad;

        Context(boolean bad) {
            this.bad = bad;
        }
    }

    static final class Bad extends ValidationError {
        Bad(String message) {
            // errorMessage is an inherited field that this constructor sets directly; the tests
            // read it back through getErrorMessgage.
            errorMessage = message;
        }
    }

    /** Finds an error on a bad context. */
    static class Finder extends Validator {
        final String name;

        Finder(String name) {
            this.name = name;
        }

        protected ValidationError check(ValidationContext context) {
            ((Context) context).ran.add(name);
            // NoError.getInstance() marks a clean result; returning null instead is turned into an
            // Error, as the last test shows.
            return ((Context) context).bad ? new Bad(name) : NoError.getInstance();
        }
    }

    /** Stops the run at its first error. */
    static final class Stopper extends Finder {
        Stopper(String name) {
            super(name);
        }

        /**
         * Throwing here ends the whole run; the thrown exception reaches the caller carrying the
         * error that was being handled.
         */
        protected void handleValidationError(ValidationError error) throws ValidationException {
            throw new ValidationException("stop");
        }
    }

    @Test
    void runsValidatorsAndReturnsTheirErrors() throws Exception {
        Context good = new Context(false);
        Context bad = new Context(true);
        Finder a = new Finder("a");
        BasicValidationService service = new BasicValidationService(Arrays.asList(good, bad), a);
        // One validator over a good and a bad context: only the bad one fails, so one error is
        // collected.
        service.Validate();
        assertEquals(1, service.getValidtionErrors().size());
        ValidationError error = (ValidationError) service.getValidtionErrors().get(0);
        assertEquals("a", error.getErrorMessgage());
        // The service links each error back to the context it failed on and the validator that
        // found it.
        assertSame(bad, error.getContext());
        assertSame(a, error.getValidator());
        assertEquals(List.of("a"), good.ran);
        // A second run starts from no errors.
        service.Validate();
        // Still 1, not 2: the errors of the first run do not stay in the list.
        assertEquals(1, service.getValidtionErrors().size());
    }

    @Test
    void preconditionsDecideWhichValidatorsRun() throws Exception {
        Finder first = new Finder("first");
        Finder afterClean = new Finder("afterClean");
        // Trace: on a good context first is clean and afterClean runs; on a bad context first
        // fails and afterClean is skipped.
        afterClean.addPreCondition(first, false);
        Finder afterError = new Finder("afterError");
        // Needs an earlier Finder to have produced a Bad error, so it runs only on the bad
        // context, after first has failed.
        afterError.addPreCondition(Finder.class, Bad.class);
        Finder beforeItsCondition = new Finder("early");
        // early is listed before afterClean, the check its condition refers to, so it never runs
        // in either context.
        beforeItsCondition.addPreCondition(afterClean, false);
        List validators = Arrays.asList(beforeItsCondition, first, afterClean, afterError);

        Context good = new Context(false);
        BasicValidationService.Validate(good, validators);
        // A precondition only matches checks that ran earlier in the list.
        assertEquals(List.of("first", "afterClean"), good.ran);

        Context bad = new Context(true);
        BasicValidationService.Validate(bad, validators);
        // Trace for the bad context: first fails, so afterClean is skipped, afterError runs, and
        // early stays skipped.
        assertEquals(List.of("first", "afterError"), bad.ran);
    }

    @Test
    void handlerExceptionStopsTheRunWithItsError() {
        Context bad = new Context(true);
        Finder later = new Finder("later");
        ValidationException e = assertThrows(ValidationException.class,
                () -> BasicValidationService.Validate(bad, Arrays.asList(new Stopper("stop"), later)));
        // The error carried is Stopper's own Bad, whose message is its name "stop".
        assertEquals("stop", e.getValidationError().getErrorMessgage());
        // later never ran, which shows that the run stopped at the first error.
        assertEquals(List.of("stop"), bad.ran);
    }

    @Test
    void nullCheckResultIsAnError() {
        Validator broken = new Validator() {
            protected ValidationError check(ValidationContext context) {
                return null;
            }
        };
        // The Error's message points to NoError.getInstance() as the value to return for a clean
        // check.
        Error e = assertThrows(Error.class, () -> BasicValidationService.Validate(new Context(false), broken));
        assertTrue(e.getMessage().contains("NoError.getInstance()"));
    }
}
