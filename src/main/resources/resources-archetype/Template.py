# @plugin@ template for the @device.type@ device type.


def process(*params):
    """Generates the code of the @device.type@ instances."""
    pass
