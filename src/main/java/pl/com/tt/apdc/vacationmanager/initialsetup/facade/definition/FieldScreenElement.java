package pl.com.tt.apdc.vacationmanager.initialsetup.facade.definition;

import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * A system field's settings on the vacation field layout: true flags hide or require the field,
 * false flags leave it as it is. The constructor takes (name, hidden, required).
 */
@Getter
@AllArgsConstructor
public class FieldScreenElement {

    private final String name;
    private final boolean hidden;
    private final boolean required;
}
