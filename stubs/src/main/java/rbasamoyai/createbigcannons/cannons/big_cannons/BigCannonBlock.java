// Stand-in for CBC 5's rbasamoyai.createbigcannons.cannons.big_cannons.BigCannonBlock: a cannon block of a material.
package rbasamoyai.createbigcannons.cannons.big_cannons;

import rbasamoyai.createbigcannons.cannons.big_cannons.material.BigCannonMaterial;

public interface BigCannonBlock {
    BigCannonMaterial getCannonMaterial();
}
